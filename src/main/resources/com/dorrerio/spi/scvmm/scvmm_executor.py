#!/usr/bin/env python3
"""Runs one PowerShell command on an SCVMM host over WinRM (pywinrm) and prints its output.

Arguments by position: host, domain, username, command; the password comes in the environment
variable SCVMM_PASSWORD, so that it stays out of the process list. The host is a name or
name:port, reached over HTTPS (port 5986 unless given). The login is
NTLM as domain\\username; the server certificate is checked against the system CA store, or the
bundle REQUESTS_CA_BUNDLE names. The command's standard output goes to stdout and its errors to
stderr; the exit code is the command's, or 1 when the connection or login fails.
"""
import base64
import ctypes
import ctypes.util
import hashlib
import os
import sys

import winrm


def endpoint(host):
    return 'https://' + (host if ':' in host else host + ':5986')


def enable_md4():
    """NTLM hashes the password with MD4, which OpenSSL 3 keeps in its legacy provider."""
    try:
        hashlib.new('md4')
    except ValueError:
        crypto = ctypes.CDLL(ctypes.util.find_library('crypto'))
        crypto.OSSL_PROVIDER_load(None, b'legacy')
        crypto.OSSL_PROVIDER_load(None, b'default')


def run(host, domain, username, password, command):
    user = domain + '\\' + username if domain else username
    session = winrm.Session(endpoint(host), auth=(user, password), transport='ntlm',
                            read_timeout_sec=30, operation_timeout_sec=20)
    protocol = session.protocol
    encoded = base64.b64encode(command.encode('utf-16-le')).decode('ascii')
    # Code page 65001: the output comes back as UTF-8.
    shell_id = protocol.open_shell(codepage=65001)
    try:
        command_id = protocol.run_command(
            shell_id, 'powershell', ['-NoProfile', '-NonInteractive', '-EncodedCommand', encoded])
        out, err, code = protocol.get_command_output(shell_id, command_id)
        protocol.cleanup_command(shell_id, command_id)
    finally:
        protocol.close_shell(shell_id)
    err = err.decode('utf-8', 'replace')
    return out.decode('utf-8', 'replace'), session._clean_error_msg(err) if err else err, code


def main(argv):
    if len(argv) != 5:
        sys.stderr.write('usage: SCVMM_PASSWORD=password scvmm_executor.py host domain username command\n')
        return 2
    try:
        enable_md4()
        out, err, code = run(*argv[1:4], os.environ['SCVMM_PASSWORD'], argv[4])
    except Exception as e:
        sys.stderr.write('%s: %s\n' % (type(e).__name__, e))
        return 1
    sys.stdout.write(out)
    sys.stderr.write(err)
    return code


if __name__ == '__main__':
    sys.exit(main(sys.argv))
